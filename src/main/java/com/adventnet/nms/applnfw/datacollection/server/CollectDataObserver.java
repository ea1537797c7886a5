package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

/** Told when a CollectData is added (ADDED), updated (UPDATED) or deleted (DELETED). */
public interface CollectDataObserver
{
    public static final int ADDED = 1;
    public static final int UPDATED = 2;
    public static final int DELETED = 3;

    public void update(int type, CollectData collectData);
}
