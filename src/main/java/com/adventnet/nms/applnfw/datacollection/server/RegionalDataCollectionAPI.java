package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Date;

/** The data collection API as the scheduled tasks use it: runs tasks and finds collectors. */
public interface RegionalDataCollectionAPI extends ApplnDataCollectionAPI
{
    public void scheduleTask(Runnable task, Date time);

    /** The collector registered for "resourceType TAB componentName". */
    public Object getDataCollectionInterface(String key);
}
