package com.calvodex.appmanager.xen.xenserver.datacollector;

public class AMXenResourcePoolDC {
}
