// Stand-in for the framework's reader of conf/database_params.conf. Each line is
// "key value [module names]" (drivername, username, password or encryptedpassword, url,
// optionally databasename); '#' starts a comment.
package com.adventnet.nms.util;

import com.adventnet.security.authorization.Coding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class DBParamsParser
{
    private String driverName;
    private String userName;
    private String password;
    private String url;
    private String databaseName;
    private Hashtable urlTable = new Hashtable();

    public static DBParamsParser getInstance(File file) throws IOException
    {
        DBParamsParser parser = new DBParamsParser();
        parser.parse(file);
        return parser;
    }

    private void parse(File file) throws IOException
    {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                {
                    continue;
                }
                String[] parts = line.split("\\s+", 3);
                String key = parts[0].toLowerCase();
                String value = parts.length > 1 ? parts[1] : "";
                if (key.equals("drivername"))
                {
                    driverName = value;
                }
                else if (key.equals("username"))
                {
                    userName = value;
                }
                else if (key.equals("password"))
                {
                    password = value;
                }
                else if (key.equals("encryptedpassword"))
                {
                    password = Coding.convertFromBase(value);
                }
                else if (key.equals("databasename"))
                {
                    databaseName = value;
                }
                else if (key.equals("url"))
                {
                    url = value;
                    urlTable.put(parts.length > 2 ? parts[2] : "default", value);
                }
            }
        }
        finally
        {
            reader.close();
        }
    }

    public String getDriverName()
    {
        return driverName;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public String getURL()
    {
        return url;
    }

    /** The URLs read, keyed by the module names that follow them on their line. */
    public Hashtable getURLTable()
    {
        return urlTable;
    }

    /** The database server type: mysql, pgsql or mssql, from the databasename line or the URL. */
    public String getDatabaseName()
    {
        if (databaseName != null || url == null)
        {
            return databaseName;
        }
        if (url.indexOf("postgresql") != -1)
        {
            return "pgsql";
        }
        if (url.indexOf("sqlserver") != -1)
        {
            return "mssql";
        }
        if (url.indexOf("mysql") != -1 || url.indexOf("mariadb") != -1)
        {
            return "mysql";
        }
        return null;
    }

    /** Points the URL at another host, keeping its port and database. */
    public void setHostName(String host)
    {
        if (url == null)
        {
            return;
        }
        int start = url.indexOf("//");
        if (start == -1)
        {
            return;
        }
        start += 2;
        int end = start;
        while (end < url.length() && ":/;?".indexOf(url.charAt(end)) == -1)
        {
            end++;
        }
        String old = url;
        url = url.substring(0, start) + host + url.substring(end);
        for (java.util.Enumeration e = urlTable.keys(); e.hasMoreElements();)
        {
            Object k = e.nextElement();
            if (old.equals(urlTable.get(k)))
            {
                urlTable.put(k, url);
            }
        }
    }
}
