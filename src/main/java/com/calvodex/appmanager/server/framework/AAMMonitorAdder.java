package com.calvodex.appmanager.server.framework;

public class AAMMonitorAdder {
}
