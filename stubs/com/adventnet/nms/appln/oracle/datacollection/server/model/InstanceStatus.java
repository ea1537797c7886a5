// Stand-in for the framework's Oracle instance figures of one poll (row of the InstanceStatus
// table), filled and stored by RelationalInstanceStatus.
package com.adventnet.nms.appln.oracle.datacollection.server.model;

import com.adventnet.nms.store.DBInterface;

import java.util.Properties;

public class InstanceStatus implements DBInterface
{
    private String resourceName;
    private String componentName;
    private Properties properties = new Properties();

    public String getResourceName() { return resourceName; }
    public void setResourceName(String resourceName) { this.resourceName = resourceName; }
    public String getComponentName() { return componentName; }
    public void setComponentName(String componentName) { this.componentName = componentName; }
    public Properties getProperties() { return properties; }
    public void setProperties(Properties properties) { this.properties = properties == null ? new Properties() : properties; }

    public long getDbsize() { return number("dbsize"); }
    public int getAvgExecs() { return (int) number("avgExecs"); }
    public int getAvgUsers() { return (int) number("avgUsers"); }
    public int getBlockSize() { return (int) number("blockSize"); }
    public long getReads() { return number("reads"); }
    public long getWrites() { return number("writes"); }

    /** The numeric property, 0 when it is unset or not a number. */
    private long number(String key)
    {
        try
        {
            return Long.parseLong(properties.getProperty(key, "0").trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
