package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Hashtable;

/**
 * Docker container actions (start, stop, restart a container). Stand-in: no Docker host
 * connection exists here, so the action is logged and reported as not run.
 */
public class DockerActionUtil
{
    public static void triggerAction(int actionId, Hashtable info)
    {
        AMLog.info("Container action " + actionId + " not run: no Docker host connection (" + info + ")");
        if (info != null) info.put("STATUS", "false");
    }
}
