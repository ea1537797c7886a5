/*
 * Loads the external connector settings file once, on the first lookup, and answers each key as a
 * boolean.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/** Settings of the connectors to external products, read from ../conf/ExtConnector.properties. */
public class ExtConnectorUtil
{
    private static Properties props = null;

    public static synchronized boolean getConnectorPropertyAsBoolean(String key)
    {
        if (props == null)
        {
            props = new Properties();
            try
            {
                InputStream in = new FileInputStream(".." + File.separator + "conf" + File.separator + "ExtConnector.properties");
                try { props.load(in); } finally { in.close(); }
            }
            catch (Exception e)
            {
                // A failed load is only logged, and props stays empty but non-null, so the file is
                // not read again and every key reads false.
                AMLog.debug("ExtConnectorUtil : " + e.getMessage());
            }
        }
        // A missing key counts as "false", and only "true" in any case gives true.
        return Boolean.valueOf(props.getProperty(key, "false").trim()).booleanValue();
    }
}
