package com.adventnet.appmanager.server.framework.datacollection;

/**
 * Scheduling of PHP monitors (see ScheduleComponentDataCollection).
 */
public class SchedulePhpDataCollection extends ScheduleComponentDataCollection {

    protected String component(String resourceType) {
        return "PHP";
    }
}
