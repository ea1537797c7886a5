package com.adventnet.appmanager.server.framework.datacollection;

/**
 * Scheduling of IIS servers (see ScheduleComponentDataCollection).
 */
public class ScheduleIISDataCollection extends ScheduleComponentDataCollection {

    protected String component(String resourceType) {
        return "IIS";
    }
}
