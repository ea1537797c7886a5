package com.adventnet.appmanager.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens a JDBC connection to a monitored database from the keys url, driverName, userName and
 * passWord; every other key is handed to the driver. The login time out is Constants.socketTimeOut.
 */
public class DBSocketConnection
{
    public Connection connect(Properties props) throws Exception
    {
        Properties p = new Properties();
        p.putAll(props);
        String url = (String) p.remove("url");
        String driver = (String) p.remove("driverName");
        Object user = p.remove("userName");
        Object password = p.remove("passWord");
        if (driver != null)
        {
            Class.forName(driver);
        }
        if (user != null) p.put("user", user);
        if (password != null) p.put("password", password);
        DriverManager.setLoginTimeout(Constants.socketTimeOut);
        return DriverManager.getConnection(url, p);
    }
}
