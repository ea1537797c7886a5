// Stand-in for the framework's database starter helper: whether the bundled database was
// started, and the parts of a JDBC URL.
package jdbc;

import java.util.Properties;

public class CreateWebNmsDB
{
    public static boolean isDemonstarted = false;
    public static boolean mysqlstarted_windows = false;

    /** HOST, PORT and DBNAME of a URL such as jdbc:postgresql://host:5432/name?options. */
    public Properties parseURL(String url)
    {
        Properties p = new Properties();
        if (url == null || url.indexOf("//") == -1)
        {
            return p;
        }
        String rest = url.substring(url.indexOf("//") + 2);
        int slash = rest.indexOf('/');
        String hostPort = slash == -1 ? rest : rest.substring(0, slash);
        int colon = hostPort.indexOf(':');
        p.setProperty("HOST", colon == -1 ? hostPort : hostPort.substring(0, colon));
        if (colon != -1)
        {
            p.setProperty("PORT", hostPort.substring(colon + 1));
        }
        if (slash != -1)
        {
            String db = rest.substring(slash + 1);
            int end = db.indexOf('?');
            p.setProperty("DBNAME", end == -1 ? db : db.substring(0, end));
        }
        return p;
    }
}
