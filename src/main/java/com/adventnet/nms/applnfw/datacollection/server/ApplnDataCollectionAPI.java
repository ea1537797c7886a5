package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

/** The data collection API (NmsUtil.getAPI("ApplnDataCollectionAPI")): the scheduled data collections of the resources. */
public interface ApplnDataCollectionAPI
{
    /** The data collection of a resource and component, or null. */
    public CollectData getCollectData(String resourceName, String componentName);

    /** Adds or replaces the data collection and schedules it; false if it can't be scheduled. */
    public boolean updateCollectData(CollectData data);

    public boolean registerCollectDataObserver(CollectDataObserver observer);

    /** Hands collected data to the observers of the data collection. */
    public void notifyApplnData(ApplnData applnData, CollectData data);
}
