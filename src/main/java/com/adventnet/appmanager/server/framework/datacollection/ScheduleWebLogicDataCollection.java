package com.adventnet.appmanager.server.framework.datacollection;

/**
 * Scheduling of WebLogic and JBoss servers (see ScheduleComponentDataCollection).
 */
public class ScheduleWebLogicDataCollection extends ScheduleComponentDataCollection {

    protected String component(String resourceType) {
        return "JBOSS-server".equals(resourceType) ? "JBOSS" : "WLS";
    }
}
