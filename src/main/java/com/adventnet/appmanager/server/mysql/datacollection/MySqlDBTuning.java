/* One poll of a MySQL database's size figures (table count, data and index size), as stored by RelationalMySqlDBTuning. */
package com.adventnet.appmanager.server.mysql.datacollection;

import java.util.Properties;

import com.adventnet.nms.store.DBInterface;

public class MySqlDBTuning implements DBInterface {
    private Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties p) {
        properties = p;
    }

    /** A missing or non-numeric value reads as 0. */
    private long number(String key) {
        try {
            return Long.parseLong(properties.getProperty(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public int getresourceID() {
        return (int) number("resourceID");
    }

    public long getcollectionTime() {
        return number("collectionTime");
    }

    public String getDBName() {
        return properties.getProperty("DBNAME");
    }

    public long getNoOfTables() {
        return number("NOOFTABLES");
    }

    public long getDBSize() {
        return number("DBSIZE");
    }

    public long getIndexSize() {
        return number("INDEXSIZE");
    }
}
