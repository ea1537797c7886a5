package com.calvodex.appmanager.vservers.vmware;

import java.util.Hashtable;

/** The vCenter/ESX server time of the last event read per host, so each poll reads only newer events. */
public class VMWareEventMonitor {

    public static Hashtable<String, Object> hostVsServerTimeMap = new Hashtable<String, Object>();
}
