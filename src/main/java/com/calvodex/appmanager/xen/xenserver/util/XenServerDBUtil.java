package com.calvodex.appmanager.xen.xenserver.util;

public class XenServerDBUtil {
}
