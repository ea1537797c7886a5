package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import HTTPClient.HTTPConnection;

import java.sql.ResultSet;
import java.util.Properties;

/**
 * The proxy server settings (AM_ProxyServerConfig, global setting "useproxy") as the keys
 * host, port, username and password, and the addresses that bypass the proxy
 * (global setting "bypassproxyaddress").
 */
public class ProxyUtil
{
    public static Properties getProxyProps()
    {
        return getProxyProps(false);
    }

    /** The proxy settings; empty when no proxy is used. With decrypt the password is read decrypted. */
    public static Properties getProxyProps(boolean decrypt)
    {
        Properties p = new Properties();
        if (!"true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("useproxy")))
        {
            return p;
        }
        ResultSet rs = null;
        try
        {
            String password = decrypt ? DBQueryUtil.decode("PROXYPASSWORD") : "PROXYPASSWORD";
            rs = AMConnectionPool.executeQueryStmt("select PROXYHOST, PROXYPORT, PROXYUSERNAME, " + password + " from AM_ProxyServerConfig where AMUSERNAME='root'");
            if (rs.next())
            {
                put(p, "host", rs.getString(1));
                put(p, "port", rs.getString(2));
                put(p, "username", rs.getString(3));
                put(p, "password", rs.getString(4));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ProxyUtil.getProxyProps : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return p;
    }

    private static void put(Properties p, String key, String value)
    {
        if (value != null) p.setProperty(key, value);
    }

    /** Whether requests to the host go through the proxy: a proxy is set and the host is not in the bypass list. */
    public static boolean isProxyRequired(String host)
    {
        if (getProxyProps().getProperty("host") == null) return false;
        String bypass = DBUtil.getGlobalConfigValue("bypassproxyaddress");
        if (bypass == null) return true;
        String[] parts = bypass.split("[,;]");
        for (int i = 0; i < parts.length; i++)
        {
            String b = parts[i].trim();
            if (b.length() == 0) continue;
            if (b.equalsIgnoreCase(host) || (b.startsWith("*") && host.toLowerCase().endsWith(b.substring(1).toLowerCase()))) return false;
        }
        return true;
    }

    /** Tells the HTTP client not to use the proxy for the addresses (comma or semicolon separated). */
    public static void doByPassProxy(String addresses)
    {
        if (addresses == null) return;
        String[] parts = addresses.split("[,;]");
        for (int i = 0; i < parts.length; i++)
        {
            String b = parts[i].trim();
            if (b.length() == 0) continue;
            try
            {
                HTTPConnection.dontProxyFor(b);
            }
            catch (Exception e)
            {
                AMLog.debug("ProxyUtil.doByPassProxy : " + b + " : " + e.getMessage());
            }
        }
    }
}
