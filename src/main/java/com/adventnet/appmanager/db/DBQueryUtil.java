package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Builds the SQL that differs between the product's databases (PostgreSQL "pgsql", MySQL
 * "mysql", SQL Server "mssql", from the system property am.dbserver.type) and runs a few
 * common statements. The encode / decode helpers return SQL expressions that encrypt or
 * decrypt a value or column with Constants.ENCODEKEY (pgcrypto on PostgreSQL).
 */
public class DBQueryUtil
{
    private static String adminServerDBType = null;
    private static Properties queries = null;

    public static String getDBType()
    {
        return System.getProperty("am.dbserver.type", "pgsql");
    }

    public static boolean isPgsql() { return "pgsql".equalsIgnoreCase(getDBType()); }
    public static boolean isMysql() { return "mysql".equalsIgnoreCase(getDBType()); }
    public static boolean isMssql() { return "mssql".equalsIgnoreCase(getDBType()); }

    /** The database type of the admin server, as a managed server learns it. */
    public static void setAdminServerDBType(String type) { adminServerDBType = type; }
    public static String getAdminDBType() { return adminServerDBType != null ? adminServerDBType : getDBType(); }

    private static String key() { return "'" + (Constants.ENCODEKEY == null ? "" : Constants.ENCODEKEY.replace("'", "''")) + "'"; }

    /** SQL that encrypts the value (a quoted literal or "?") with the given key expression. */
    public static String AES_ENCRYPT(String value, String key)
    {
        if (isPgsql()) return "pgp_sym_encrypt(" + value + "," + key + ")";
        if (isMssql()) return "ENCRYPTBYPASSPHRASE(" + key + "," + value + ")";
        return "AES_ENCRYPT(" + value + "," + key + ")";
    }

    /** SQL that decrypts the column with the given key expression, as text. */
    public static String AES_DECRYPT(String column, String key)
    {
        if (isPgsql()) return "pgp_sym_decrypt(" + column + "," + key + ")";
        if (isMssql()) return "CONVERT(VARCHAR(MAX),DECRYPTBYPASSPHRASE(" + key + "," + column + "))";
        return "CAST(AES_DECRYPT(" + column + "," + key + ") AS CHAR)";
    }

    /** The value is the parameter "?" or a plain value, quoted here; null gives NULL. */
    public static String encode(String value) { return AES_ENCRYPT(quoted(value), key()); }

    private static String quoted(String value)
    {
        return "?".equals(value) ? value : value == null ? "NULL" : "'" + addEscapeSequence(value) + "'";
    }
    /**
     * The value is the parameter "?", which may be bound as bytes (setBytes; on PostgreSQL it is read as UTF-8 text
     * before it is encrypted), or a plain value, quoted here; null gives NULL.
     */
    public static String encodetoBytes(String value)
    {
        if (!"?".equals(value)) return AES_ENCRYPT(quoted(value), key());
        return AES_ENCRYPT(isPgsql() ? "convert_from(CAST(" + value + " AS bytea),'UTF8')" : value, key());
    }

    /**
     * As encodetoBytes; with adminKey the admin server's key (Constants.encodeKEYADMIN) is used, and a value other
     * than "?" is an SQL expression, such as a column encrypted in place, used as it is.
     */
    public static String encodetoBytes(String value, boolean adminKey)
    {
        if (adminKey && Constants.encodeKEYADMIN != null) return AES_ENCRYPT("?".equals(value) && isPgsql() ? "convert_from(CAST(" + value + " AS bytea),'UTF8')" : value, "'" + Constants.encodeKEYADMIN.replace("'", "''") + "'");
        return encodetoBytes(value);
    }

    public static String decode(String column) { return AES_DECRYPT(column, key()); }
    public static String decodeBytes(String column) { return AES_DECRYPT(column, key()); }
    public static String decodeToString(String column) { return AES_DECRYPT(column, key()); }

    /** decodeToString of a column of the given type; columns that are not encrypted bytes are read as they are. */
    public static String decodeToString(String column, String datatype)
    {
        if (datatype != null && !datatype.toUpperCase().matches(".*(BLOB|BYTEA|BINARY|PASSWORD).*")) return column;
        return decodeToString(column);
    }

    public static String MD5(String value)
    {
        if (isMssql()) return "LOWER(CONVERT(VARCHAR(32),HASHBYTES('MD5'," + value + "),2))";
        return "MD5(" + value + ")";
    }

    public static String castasVarchar(String column)
    {
        if (isMysql()) return "CAST(" + column + " AS CHAR)";
        return "CAST(" + column + " AS VARCHAR(255))";
    }

    /** The quote that surrounds a column name that is also a keyword. */
    public static String getSpecialCharToAppend()
    {
        return isMysql() ? "`" : "\"";
    }

    public static String escapeDBColumn(String column)
    {
        return getSpecialCharToAppend() + column + getSpecialCharToAppend();
    }

    /** The column, or the column of the attribute named "column_attributeID" when a column per attribute is kept. */
    public static String escapeColumn(String column, String attributeId)
    {
        return escapeDBColumn(column);
    }

    /** The column type of an argument of a script or configurable monitor (AM_ARGS_ tables). */
    public static String getColumnTypeForArgsTable(String type)
    {
        if (type != null && (type.equalsIgnoreCase("password") || type.equalsIgnoreCase("encrypted")))
        {
            return isPgsql() ? "BYTEA" : (isMssql() ? "VARBINARY(MAX)" : "BLOB");
        }
        if (type != null && (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer") || type.equalsIgnoreCase("number")))
        {
            return "BIGINT";
        }
        return isMssql() ? "NVARCHAR(MAX)" : "TEXT";
    }

    /** "column IN ('a','b')" of the values. */
    public static String getConditionWithQuotes(String column, ArrayList<String> values)
    {
        StringBuffer sb = new StringBuffer(column).append(" IN (");
        for (int i = 0; i < values.size(); i++)
        {
            if (i > 0) sb.append(",");
            sb.append("'").append(values.get(i).replace("'", "''")).append("'");
        }
        if (values.isEmpty()) sb.append("''");
        return sb.append(")").toString();
    }

    /** The query limited to its first n rows. */
    public static String getTopNValues(String query, int n)
    {
        if (isMssql()) return query.replaceFirst("(?i)^\\s*select(\\s+distinct)?", "SELECT$1 TOP " + n);
        return query + " LIMIT " + n;
    }

    public static String getTopNValues(String query, String n)
    {
        return getTopNValues(query, Integer.parseInt(n.trim()));
    }

    /** The query's rows from startIndex on, at most limit of them, ordered by orderBy. */
    public static String addLimit(String query, int startIndex, int limit, String orderBy)
    {
        return addLimit(query, startIndex, limit, orderBy, true);
    }

    public static String addLimit(String query, int startIndex, int limit, String orderBy, boolean ascending)
    {
        String order = orderBy == null || orderBy.length() == 0 ? "" : " ORDER BY " + orderBy + (ascending ? " ASC" : " DESC");
        if (isMssql())
        {
            if (order.length() == 0) order = " ORDER BY 1";
            return query + order + " OFFSET " + startIndex + " ROWS FETCH NEXT " + limit + " ROWS ONLY";
        }
        return query + order + " LIMIT " + limit + " OFFSET " + startIndex;
    }

    public static void addPrimaryKeyConstraint(String table, String columns)
    {
        update("ALTER TABLE " + table + " ADD CONSTRAINT " + table + "_PK PRIMARY KEY (" + columns + ")");
    }

    public static void dropPrimayKeyConstraint(String table)
    {
        if (isMysql()) update("ALTER TABLE " + table + " DROP PRIMARY KEY");
        else update("ALTER TABLE " + table + " DROP CONSTRAINT " + table + "_PK");
    }

    public static void addDefaultConstraint(String table, String column, String value)
    {
        String v = "'" + value.replace("'", "''") + "'";
        if (isMssql()) update("ALTER TABLE " + table + " ADD DEFAULT " + v + " FOR " + column);
        else update("ALTER TABLE " + table + " ALTER COLUMN " + column + " SET DEFAULT " + v);
    }

    /** One index per entry "name:col1,col2" (or just "col1,col2") of the list. */
    public static void createIndex(String table, ArrayList indexes)
    {
        for (int i = 0; indexes != null && i < indexes.size(); i++)
        {
            String entry = String.valueOf(indexes.get(i));
            String name = table + "_IDX" + i;
            String cols = entry;
            int colon = entry.indexOf(':');
            if (colon > 0)
            {
                name = entry.substring(0, colon);
                cols = entry.substring(colon + 1);
            }
            update("CREATE INDEX " + name + " ON " + table + " (" + cols + ")");
        }
    }

    public static void executeUpdateStmt(String query)
    {
        update(query);
    }

    private static void update(String query)
    {
        try
        {
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch (java.sql.SQLException e)
        {
            AMLog.debug("DBQueryUtil : " + query + " : " + e.getMessage());
        }
    }

    /** max(column)+1 of the table (1 for an empty table); on the admin server only ids below its range count. */
    public static int getIncrementedID(String column, String table)
    {
        return getIncrementedID(column, table, EnterpriseUtil.isAdminServer() ? column + " < " + EnterpriseUtil.RANGE : null);
    }

    public static int getIncrementedID(String column, String table, String condition)
    {
        return (int) nextId("select max(" + column + ")+1 from " + table + (condition == null ? "" : " where " + condition));
    }

    public static long getLongIncrementedID(String table, String column)
    {
        return nextId("select max(" + column + ")+1 from " + table);
    }

    private static long nextId(String query)
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next() && rs.getString(1) != null) return rs.getLong(1);
            return 1;
        }
        catch (Exception e)
        {
            AMLog.debug("DBQueryUtil : " + query + " : " + e.getMessage());
            return -1;
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * The query kept under the key in ../conf/DBQueries.properties ("key.pgsql" before "key"),
     * with {0}, {1}, ... replaced by the arguments.
     */
    public static synchronized String getDBQuery(String key, String[] args)
    {
        if (queries == null)
        {
            queries = new Properties();
            try
            {
                InputStream in = new FileInputStream(".." + File.separator + "conf" + File.separator + "DBQueries.properties");
                try { queries.load(in); } finally { in.close(); }
            }
            catch (Exception e)
            {
                AMLog.debug("DBQueryUtil : unable to read DBQueries.properties : " + e.getMessage());
            }
        }
        String q = queries.getProperty(key + "." + getDBType(), queries.getProperty(key));
        if (q == null) return null;
        return MessageFormat.format(q.replace("'", "''"), (Object[]) args);
    }

    /** The value with its quotes (and, on MySQL, backslashes) escaped for a quoted SQL literal. */
    public static String addEscapeSequence(String value)
    {
        if (value == null) return null;
        String v = value.replace("'", "''");
        return isMysql() ? v.replace("\\", "\\\\") : v;
    }

    /** The column quoted for the admin server's database type. */
    public static String escapeDBColumnByAdminDBType(String column, String adminDBType)
    {
        return ("mysql".equalsIgnoreCase(adminDBType) ? "`" : "\"") + column + ("mysql".equalsIgnoreCase(adminDBType) ? "`" : "\"");
    }

    /** The query's rows from start on, at most count of them, ordered by orderBy. */
    public static String getInBetweenValues(String query, int start, int count, String orderBy)
    {
        return addLimit(query, start, count, orderBy);
    }

    /** SQL that encrypts the value ("?" or a plain value, quoted here; null gives NULL) with the given key (a key text, quoted here). */
    public static String encode(String value, String key)
    {
        return encrypted(quoted(value), key);
    }

    /** SQL that encrypts the SQL expression (a column, a quoted value or "?") with the given key (a key text, quoted here). */
    private static String encrypted(String sql, String key)
    {
        return AES_ENCRYPT(sql, "'" + (key == null ? "" : key.replace("'", "''")) + "'");
    }

    /** SQL that decrypts the column with the given key (a key text, quoted here). */
    public static String decode(String key, String column)
    {
        return AES_DECRYPT(column, "'" + (key == null ? "" : key.replace("'", "''")) + "'");
    }

    /** encode(value, key) for a value given as text (quoted here unless isQuoted: then it is SQL, such as a column) of the column type; a null key uses Constants.ENCODEKEY. */
    public static String encode(String value, String key, String unused, boolean isQuoted, String datatype)
    {
        String v = value == null ? "NULL" : (isQuoted ? value : "'" + value.replace("'", "''") + "'");
        return encrypted(v, key == null ? Constants.ENCODEKEY : key);
    }

    public static String encode(String value, String key, String unused, boolean isQuoted)
    {
        return encode(value, key, unused, isQuoted, null);
    }
}
