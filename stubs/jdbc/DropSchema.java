// Stand-in for the framework's schema remover: drops every table that conf/DatabaseSchema.conf
// creates, so the next start creates them empty.
package jdbc;

import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DropSchema
{
    /** Arguments: "MODE" and the reinitialize mode. */
    public void doreinitialize(String[] args) throws Exception
    {
        File conf = new File(NmsUtil.AIM_ROOT, "conf");
        DBParamsParser params = DBParamsParser.getInstance(new File(conf, "database_params.conf"));
        if (params.getDriverName() != null)
        {
            Class.forName(params.getDriverName());
        }
        ArrayList statements = CreateSchema.readStatements(new File(conf, "DatabaseSchema.conf"));
        Pattern create = Pattern.compile("(?is)^\\s*create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?([\\w.\"]+).*");
        Connection c = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
        try
        {
            Statement st = c.createStatement();
            for (int i = statements.size() - 1; i >= 0; i--)
            {
                Matcher m = create.matcher((String) statements.get(i));
                if (m.matches())
                {
                    try
                    {
                        st.execute("DROP TABLE " + m.group(1));
                    }
                    catch (SQLException e)
                    {
                        System.out.println("DropSchema: " + e.getMessage().trim());
                    }
                }
            }
            st.close();
        }
        finally
        {
            c.close();
        }
    }
}
