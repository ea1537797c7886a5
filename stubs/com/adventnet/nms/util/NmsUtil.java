// Stand-in for the framework's server-wide holder: home folder, localized strings, server
// parameters (conf/serverparameters.conf), the relational store, the SNMP API, and the named
// server APIs (TopoAPI, AlertAPI, EventAPI, ApplnDataCollectionAPI), created on first request.
package com.adventnet.nms.util;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.store.relational.RelationalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class NmsUtil
{
    /** The server's home folder, ending with a separator. */
    public static String AIM_ROOT = System.getProperty("webnms.rootdir", System.getProperty("user.dir")) + File.separator;
    public static String language = "en";
    public static String country = "US";
    public static RelationalAPI relapi;
    public static Object snmpapi;
    public static Scheduler scheduler;
    /** Set when this start created the database schema. */
    private static boolean freshStart = false;

    private static final Hashtable apis = new Hashtable();
    private static final String[][] API_CLASSES = {
        {"TopoAPI", "com.adventnet.nms.topodb.TopoAPI"},
        {"AlertAPI", "com.adventnet.nms.alertdb.AlertAPI"},
        {"EventAPI", "com.adventnet.nms.eventdb.EventAPIImpl"},
        {"ApplnDataCollectionAPI", "com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPIImpl"},
    };
    private static Properties parameters;

    public static String getAIM_ROOT()
    {
        return AIM_ROOT;
    }

    public static String GetString(String key)
    {
        return AdventNetResourceBundle.getInstance().getString(key);
    }

    /** The named server API, created from its class on the first request; null if it cannot be. */
    public static synchronized Object getAPI(String name)
    {
        Object api = apis.get(name);
        if (api != null)
        {
            return api;
        }
        for (int i = 0; i < API_CLASSES.length; i++)
        {
            if (API_CLASSES[i][0].equals(name))
            {
                try
                {
                    api = Class.forName(API_CLASSES[i][1]).getDeclaredConstructor().newInstance();
                    apis.put(name, api);
                }
                catch (Throwable t)
                {
                    NmsLogMgr.MISCERR.fail("Cannot create " + name, t);
                }
            }
        }
        return api;
    }

    /** A server parameter from conf/serverparameters.conf ("NAME value" lines); null if unset. */
    public static synchronized String getParameter(String name)
    {
        if (parameters == null)
        {
            parameters = new Properties();
            File f = new File(AIM_ROOT + "conf" + File.separator + "serverparameters.conf");
            if (f.exists())
            {
                try
                {
                    FileInputStream in = new FileInputStream(f);
                    try
                    {
                        parameters.load(in);
                    }
                    finally
                    {
                        in.close();
                    }
                }
                catch (Exception e)
                {
                    NmsLogMgr.MISCERR.fail("Cannot read " + f, e);
                }
            }
        }
        String value = parameters.getProperty(name);
        return value == null ? null : value.trim();
    }

    public static boolean isFreshStart()
    {
        return freshStart;
    }

    public static void setFreshStart(boolean fresh)
    {
        freshStart = fresh;
    }
}
