/* One poll of a WebLogic web application's figures: the polled values as properties. */
package com.adventnet.appmanager.server.wlogic.data;

import java.util.Properties;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class WLSWebAppData extends ApplnData {
    private Properties properties = new Properties();
    private long collectionTime;

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime) {
        this.collectionTime = collectionTime;
    }
}
