package com.adventnet.appmanager.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Sets up the product's logs before the first log user is made: the log folder is the setting
 * am.log.dir of ../conf/AMServer.properties (default ../logs/), handed to the log manager as
 * the system property am.log.dir, and created when missing.
 */
public class AMLogController
{
    private static boolean initialized = false;

    public static synchronized void init()
    {
        if (initialized) return;
        initialized = true;
        if (System.getProperty("am.log.dir") == null)
        {
            Properties p = new Properties();
            try
            {
                InputStream in = new FileInputStream(".." + File.separator + "conf" + File.separator + "AMServer.properties");
                try { p.load(in); } finally { in.close(); }
            }
            catch (Exception e)
            {
                // no settings file: the default folder is used
            }
            System.setProperty("am.log.dir", p.getProperty("am.log.dir", ".." + File.separator + "logs" + File.separator));
        }
        new File(System.getProperty("am.log.dir")).mkdirs();
    }
}
