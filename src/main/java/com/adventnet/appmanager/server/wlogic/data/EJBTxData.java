/* One poll of a WebLogic EJB's transaction figures: the polled values as properties, stored through its Relational class. */
package com.adventnet.appmanager.server.wlogic.data;

import java.util.Properties;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.store.DBInterface;

public class EJBTxData extends ApplnData implements DBInterface {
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
