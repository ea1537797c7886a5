/* Collector of the MS SQL monitors: connects over JDBC (mssql-jdbc) with the monitor's settings (a user named with its
 * domain signs in over NTLM, a named instance is reached by its name, the SSL option as stored for the monitor), runs
 * the query of the authentication check and stores the availability, health and connection time of each poll; a failed
 * connection leaves the monitor down with the driver's message.
 * Per-server cache of the MS SQL data collection, keyed by resource name: the server's configuration values.
 * A deleted monitor's entry is dropped from it. */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

public class MsSQLDataCollector implements ApplnDataCollectionInf {
    public static Hashtable conftable = new Hashtable();

    public ApplnData[] getCollectedData(CollectData data) {
        ResourceConfig res = (ResourceConfig) data;
        int resourceid = res.getresourceID();
        String name = data.getResourceName();
        long collectionTime = System.currentTimeMillis();
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        Connection con = null;
        try {
            Driver d = (Driver) Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
            Properties p = new Properties();
            String user = res.getUserName() == null ? "" : res.getUserName();
            if (user.indexOf("\\") != -1) {
                p.put("domain", user.substring(0, user.indexOf("\\")));
                p.put("integratedSecurity", "true");
                p.put("authenticationScheme", "NTLM");
                user = user.substring(user.indexOf("\\") + 1);
            }
            p.put("user", user);
            String pass = res.getPassword();
            p.put("password", pass == null || pass.equals("NULL") ? "" : pass);
            p.put("databaseName", "master");
            p.put("encrypt", String.valueOf("true".equalsIgnoreCase(MSSQLUtil.sslEncryptionVsSQLResID.get(resourceid))));
            p.put("trustServerCertificate", "true");
            p.put("loginTimeout", String.valueOf(Constants.socketTimeOut));
            p.put("socketTimeout", String.valueOf(Constants.socketTimeOut * 1000));
            String instance = res.getDatabaseName();
            String url = "jdbc:sqlserver://" + res.getHostName();
            if (instance != null && !instance.equals("") && !instance.equalsIgnoreCase("null") && !instance.equalsIgnoreCase("master")) {
                p.put("instanceName", instance);
            } else {
                url = url + ":" + res.getApplnDiscPort();
            }
            long start = System.currentTimeMillis();
            con = d.connect(url, p);
            long connectionTime = System.currentTimeMillis() - start;
            Statement st = con.createStatement();
            ResultSet rs;
            if (con.getMetaData().getDatabaseMajorVersion() >= 10) {
                rs = st.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");    //NO I18N
            } else {
                rs = st.executeQuery("select top 1 object_name from sysperfinfo");    //NO I18N
            }
            rs.close();
            st.close();
            handler.insertAvailandHealth(resourceid, data.getResourceType(), null, connectionTime, collectionTime);
        } catch (Exception e) {
            AMLog.debug("MSSQL : data collection of " + name + " failed : " + e.getMessage());
            handler.insertAvailandHealth(resourceid, data.getResourceType(), String.valueOf(e.getMessage()), -1, collectionTime);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
