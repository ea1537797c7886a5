package com.calvodex.appmanager.vservers.util;

public class VMMonitorDBUtil {
}
