// Stand-in for the application-monitoring framework's collected values of one poll: the
// collection time and the values as properties.
package com.adventnet.nms.applnfw.datacollection.server.model;

import java.io.Serializable;
import java.util.Properties;

public class ApplnData implements Serializable
{
    private long collectionTime;
    private Properties properties = new Properties();

    public long getCollectionTime() { return collectionTime; }
    public void setCollectionTime(long collectionTime) { this.collectionTime = collectionTime; }
    public Properties getProperties() { return properties; }
    public void setProperties(Properties properties) { this.properties = properties == null ? new Properties() : properties; }
}
