package com.adventnet.appmanager.server.framework.querymonitor;

public class QueryUtil {
}
