/* One poll of a JBoss EJB's figures: the polled values as properties. */
package com.adventnet.appmanager.server.jb.data;

import java.util.Properties;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class EJBDetails extends ApplnData {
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
