// Stand-in for the framework's server-wide holder: home folder, localized strings, server
// parameters (conf/serverparameters.conf), the relational store, the SNMP API, and the named
// server APIs.
package com.adventnet.nms.util;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.topodb.TopoAPI;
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
    private static Properties parameters;

    public static String getAIM_ROOT()
    {
        return AIM_ROOT;
    }

    public static String GetString(String key)
    {
        return AdventNetResourceBundle.getInstance().getString(key);
    }

    /**
     * The named server API, kept after the first request: TopoAPI; AlertAPI, the fault manager's;
     * EventAPI, the event manager's; ApplnDataCollectionAPI, the ApplnDataCollectionHandler. Null
     * while it is not available yet.
     */
    public static synchronized Object getAPI(String name)
    {
        Object api = apis.get(name);
        if (api != null)
        {
            return api;
        }
        try
        {
            if (name.equals("TopoAPI"))
            {
                api = new TopoAPI();
            }
            else if (name.equals("AlertAPI"))
            {
                FaultMgr fm = (FaultMgr) Class.forName("com.adventnet.nms.eventdb.EventMgr").getMethod("getFaultMgr").invoke(null);
                api = fm == null ? null : fm.alertapi;
            }
            else if (name.equals("EventAPI"))
            {
                Class mgr = Class.forName("com.adventnet.nms.eventdb.EventMgr");
                api = mgr.getMethod("getEventAPI").invoke(mgr.getMethod("getInstance").invoke(null));
            }
            else if (name.equals("ApplnDataCollectionAPI"))
            {
                api = Class.forName("com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler").getMethod("getInstance").invoke(null);
            }
        }
        catch (Throwable t)
        {
            NmsLogMgr.MISCERR.fail("Cannot get " + name, t);
        }
        if (api != null)
        {
            apis.put(name, api);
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
