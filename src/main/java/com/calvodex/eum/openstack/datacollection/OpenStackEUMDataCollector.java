package com.calvodex.eum.openstack.datacollection;

import java.util.Hashtable;

/** Keeps the OpenStack identity tokens per monitor, so a monitor reuses its token between polls. */
public class OpenStackEUMDataCollector {

    private static final Hashtable<String, String> tokens = new Hashtable<String, String>();

    /** Forgets the monitor's token, so the next poll authenticates again. */
    public static void clearTokenFromCache(String resourceId) {
        tokens.remove(resourceId);
    }
}
