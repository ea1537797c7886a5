// Stand-in for the framework's schema creator jdbc.CreateSchema: runs the statements of
// <home>/conf/DatabaseSchema.conf over JDBC on the database of <home>/conf/database_params.conf.
// A table that exists already is kept as it is, with its rows.
package jdbc;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateSchema {
    private static final Pattern TABLE = Pattern.compile("(?is)^\\s*(?:CREATE\\s+TABLE|INSERT\\s+INTO)\\s+(\\w+).*");

    /** args: "NMS_HOME" and the home folder (the server's working folder). */
    public static void main(String[] args) throws Exception {
        String home = args.length > 1 ? args[1] : System.getProperty("user.dir");
        File conf = new File(home, "conf");
        DBParamsParser params = DBParamsParser.getInstance(new File(conf, "database_params.conf"));
        Class.forName(params.getDriverName());
        Connection con = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
        try {
            int created = createTables(con, new String(Files.readAllBytes(new File(conf, "DatabaseSchema.conf").toPath()), StandardCharsets.UTF_8));
            System.out.println("CreateSchema : " + created + " tables created in " + params.getURL());
        } finally {
            con.close();
        }
    }

    /**
     * Runs the ';'-ended statements of the schema ('--' starts a comment line): a CREATE TABLE
     * only for a missing table, an INSERT INTO only for a table created here. Returns how many
     * tables were created.
     */
    public static int createTables(Connection con, String schema) throws SQLException {
        Set existing = new HashSet();
        DatabaseMetaData meta = con.getMetaData();
        ResultSet rs = meta.getTables(null, null, "%", new String[] {"TABLE"});
        while (rs.next()) {
            existing.add(rs.getString("TABLE_NAME").toLowerCase());
        }
        rs.close();
        Set created = new HashSet();
        StringBuffer text = new StringBuffer();
        String[] lines = schema.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].trim().startsWith("--")) {
                text.append(lines[i]).append('\n');
            }
        }
        String[] statements = text.toString().split(";\\s*\n");
        Statement stmt = con.createStatement();
        try {
            for (int i = 0; i < statements.length; i++) {
                String sql = statements[i].trim();
                if (sql.length() == 0) {
                    continue;
                }
                Matcher m = TABLE.matcher(sql);
                String table = m.matches() ? m.group(1).toLowerCase() : null;
                boolean create = sql.regionMatches(true, 0, "CREATE", 0, 6);
                if (table != null && (create ? existing.contains(table) : !created.contains(table))) {
                    continue;
                }
                try {
                    stmt.executeUpdate(sql);
                } catch (SQLException e) {
                    throw new SQLException("CreateSchema : " + e.getMessage() + " in: " + sql, e);
                }
                if (table != null && create) {
                    created.add(table);
                    existing.add(table);
                }
            }
        } finally {
            stmt.close();
        }
        return created.size();
    }
}
