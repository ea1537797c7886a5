/* One poll of the call figures of a JBoss EJB method: the polled values as properties, stored through its Relational class. */
package com.adventnet.appmanager.server.jb.data;

import java.util.Properties;

import com.adventnet.nms.store.DBInterface;

public class EJBMethodDetails implements DBInterface {
    private Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
