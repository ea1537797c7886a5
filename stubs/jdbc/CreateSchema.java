// Stand-in for the framework's schema creator jdbc.CreateSchema: runs the statements of
// <NMS_HOME>/conf/DatabaseSchema.conf (ended by ';' at a line's end; "--" and "#" lines are
// comments) over JDBC on the database of <NMS_HOME>/conf/database_params.conf. A table that
// exists already is kept as it is, with its rows; the start counts as fresh when one was created.
package jdbc;

import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateSchema
{
    private static final Pattern TABLE = Pattern.compile("(?is)\\s*(CREATE\\s+TABLE|INSERT\\s+INTO)\\s+(\\w+).*");

    /** Arguments: "NMS_HOME" and the home folder. */
    public static void main(String[] args)
    {
        String home = args.length > 1 ? args[1] : NmsUtil.AIM_ROOT;
        try
        {
            File conf = new File(home, "conf");
            DBParamsParser params = DBParamsParser.getInstance(new File(conf, "database_params.conf"));
            if (params.getDriverName() != null)
            {
                Class.forName(params.getDriverName());
            }
            Connection c = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
            try
            {
                int created = createTables(c, readStatements(new File(conf, "DatabaseSchema.conf")));
                if (created > 0)
                {
                    NmsUtil.setFreshStart(true);
                }
                System.out.println("CreateSchema: " + created + " tables created in " + params.getURL());
            }
            finally
            {
                c.close();
            }
        }
        catch (Exception e)
        {
            System.out.println("CreateSchema: cannot create the schema: " + e);
        }
    }

    /**
     * Runs the statements: a CREATE TABLE only where the table is missing, an INSERT INTO only
     * into a table created here, any other statement always. A statement that fails is reported
     * and skipped. Returns how many tables were created.
     */
    public static int createTables(Connection c, List statements) throws SQLException
    {
        Set existing = new HashSet();
        ResultSet rs = c.getMetaData().getTables(null, null, "%", new String[] {"TABLE"});
        while (rs.next())
        {
            existing.add(rs.getString("TABLE_NAME").toLowerCase());
        }
        rs.close();
        Set created = new HashSet();
        Statement st = c.createStatement();
        try
        {
            for (int i = 0; i < statements.size(); i++)
            {
                String sql = (String) statements.get(i);
                Matcher m = TABLE.matcher(sql);
                boolean create = m.matches() && m.group(1).toUpperCase().startsWith("CREATE");
                String table = m.matches() ? m.group(2).toLowerCase() : null;
                if (table != null && (create ? existing.contains(table) : !created.contains(table)))
                {
                    continue;
                }
                try
                {
                    st.execute(sql);
                    if (create)
                    {
                        created.add(table);
                    }
                }
                catch (SQLException e)
                {
                    System.out.println("CreateSchema: " + e.getMessage().trim() + " : " + sql);
                }
            }
        }
        finally
        {
            st.close();
        }
        return created.size();
    }

    /** The statements of a schema file, each without its ending ';'. */
    static ArrayList readStatements(File file) throws Exception
    {
        ArrayList statements = new ArrayList();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
            StringBuffer current = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null)
            {
                String trimmed = line.trim();
                if (trimmed.startsWith("--") || trimmed.startsWith("#"))
                {
                    continue;
                }
                current.append(line).append('\n');
                if (trimmed.endsWith(";"))
                {
                    String sql = current.toString().trim();
                    statements.add(sql.substring(0, sql.length() - 1));
                    current.setLength(0);
                }
            }
            if (current.toString().trim().length() > 0)
            {
                statements.add(current.toString().trim());
            }
        }
        finally
        {
            reader.close();
        }
        return statements;
    }
}
