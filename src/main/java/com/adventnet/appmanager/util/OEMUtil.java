package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/** Product branding settings, read from conf/OEM.txt (key=value lines) where it exists. */
public class OEMUtil
{
    private static volatile Properties props = null;

    /** Reads conf/OEM.txt (or ../conf/OEM.txt). */
    public static synchronized void initializeProperties()
    {
        Properties p = new Properties();
        String[] paths = {"conf" + File.separator + "OEM.txt", ".." + File.separator + "conf" + File.separator + "OEM.txt"};
        for (int i = 0; i < paths.length; i++)
        {
            File f = new File(paths[i]);
            if (!f.exists()) continue;
            try
            {
                InputStream in = new FileInputStream(f);
                try { p.load(in); } finally { in.close(); }
                props = p;
                return;
            }
            catch (Exception e)
            {
                AMLog.debug("OEMUtil : unable to read " + f + " : " + e.getMessage());
            }
        }
        props = p;
    }

    /** The branding value of the key; product.name defaults to "Monitoring Server". */
    public static String getOEMString(String key)
    {
        if (props == null) initializeProperties();
        String value = props.getProperty(key);
        if (value == null && "product.name".equals(key)) return "Monitoring Server";
        return value;
    }

    /** Whether the product is rebranded (isRebranded=true). */
    public static boolean isOEM()
    {
        return "true".equalsIgnoreCase(getOEMString("isRebranded"));
    }

    /** Whether the feature of the key is removed from this branding (key=false removes it). */
    public static boolean isRemove(String key)
    {
        return "false".equalsIgnoreCase(getOEMString(key)) || "remove".equalsIgnoreCase(getOEMString(key));
    }
}
