package com.adventnet.appmanager.vserver;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Hashtable;

/**
 * Virtual machine actions (start, stop, restart a VM on its hypervisor). Stand-in: no
 * hypervisor can be reached from here, so the action is logged and reported as not run.
 */
public class VMUtil
{
    public static void triggerVMAction(int actionId, Hashtable info)
    {
        AMLog.info("VM action " + actionId + " not run: no hypervisor connection (" + info + ")");
        if (info != null) info.put("STATUS", "false");
    }
}
