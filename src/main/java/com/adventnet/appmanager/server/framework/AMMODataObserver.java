package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.CollectDataObserver;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.util.NmsUtil;

/**
 * Registered by AMServerFramework with the data collection API, so every change of a CollectData
 * entry (added, modified, removed) is seen by the server and written to its log.
 */
public class AMMODataObserver implements CollectDataObserver {

    public boolean register() {
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        return api != null && api.registerCollectDataObserver(this);
    }

    public void update(int type, CollectData data) {
        AMLog.debug("AMMODataObserver : CollectData change " + type + " for " + data.getResourceName() + " / " + data.getComponentName());
    }
}
