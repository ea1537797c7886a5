package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Hashtable;

/**
 * Site24x7 integration. Stand-in: the Site24x7 cloud service can't be reached from here, so a
 * fetch only records that no data came; the status of each integration is kept in memory.
 */
public class Site24X7Util
{
    private static final Hashtable<String, String> status = new Hashtable<String, String>();
    private static final Hashtable<String, Object> monitorData = new Hashtable<String, Object>();

    /** Records the integration's status message. */
    public static void statusUpdate(int productId, String message)
    {
        status.put(String.valueOf(productId), message == null ? "" : message);
        AMLog.info("Site24x7 integration " + productId + " : " + message);
    }

    public static void fetchSite24x7data(boolean fullUpdate, String apiKey, int productId, boolean autoSync, boolean importMonitors)
    {
        statusUpdate(productId, FormatUtil.getString("am.webclient.site24x7.notreachable.text"));
    }

    /** Forgets the cached data of a deleted monitor. */
    public static void removeDataFromCache(String resourceId)
    {
        monitorData.remove(resourceId);
    }
}
