// Stand-in for the framework's schema creator: runs the SQL statements of
// <NMS_HOME>/conf/DatabaseSchema.conf (separated by ';', "--" and "#" lines are comments) on the
// database named in <NMS_HOME>/conf/database_params.conf. A statement that fails, such as a
// table that already exists, is reported and skipped; the start counts as fresh when a CREATE
// TABLE succeeded.
package jdbc;

import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class CreateSchema
{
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
                Statement st = c.createStatement();
                ArrayList statements = readStatements(new File(conf, "DatabaseSchema.conf"));
                for (int i = 0; i < statements.size(); i++)
                {
                    String sql = (String) statements.get(i);
                    try
                    {
                        st.execute(sql);
                        if (sql.trim().toLowerCase().startsWith("create table"))
                        {
                            NmsUtil.setFreshStart(true);
                        }
                    }
                    catch (SQLException e)
                    {
                        System.out.println("CreateSchema: " + e.getMessage().trim() + " : " + sql);
                    }
                }
                st.close();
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
