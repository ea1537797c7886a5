package com.adventnet.appmanager.server.framework.datacollection;

/**
 * Scheduling of web servers and mail servers (see ScheduleComponentDataCollection).
 */
public class ScheduleWebAndMailDataCollection extends ScheduleComponentDataCollection {

    protected String component(String resourceType) {
        return "MAIL-server".equals(resourceType) ? "MAIL" : "WEB";
    }
}
