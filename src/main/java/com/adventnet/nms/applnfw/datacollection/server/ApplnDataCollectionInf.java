package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

/** A data collector of one resource type: collects the data that a CollectData describes. */
public interface ApplnDataCollectionInf
{
    public ApplnData[] getCollectedData(CollectData data);
}
