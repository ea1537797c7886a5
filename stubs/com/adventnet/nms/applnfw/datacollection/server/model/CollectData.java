// Stand-in for the application-monitoring framework's collection settings of one monitored
// component (a row of the CollectData table). All settings are properties, under the keys the
// product's code sets: resourceName, componentName, resourceType, targetAddress, pollInterval
// (seconds), applnDiscPort, active, configured, errorMsg and the collector's own keys.
package com.adventnet.nms.applnfw.datacollection.server.model;

import java.io.Serializable;
import java.util.Properties;

public class CollectData implements Serializable
{
    private Properties properties = new Properties();

    public String getResourceName() { return get("resourceName"); }
    public void setResourceName(String value) { set("resourceName", value); }
    public String getComponentName() { return get("componentName"); }
    public void setComponentName(String value) { set("componentName", value); }
    public String getResourceType() { return get("resourceType"); }
    public void setResourceType(String value) { set("resourceType", value); }
    public String getTargetAddress() { return get("targetAddress"); }
    public void setTargetAddress(String value) { set("targetAddress", value); }
    public String getErrorMsg() { return get("errorMsg"); }
    public void setErrorMsg(String value) { set("errorMsg", value); }

    /** Seconds between collections; 300 when unset. */
    public int getPollInterval() { return Integer.parseInt(properties.getProperty("pollInterval", "300").trim()); }
    public void setPollInterval(int value) { set("pollInterval", String.valueOf(value)); }
    public int getApplnDiscPort() { return Integer.parseInt(properties.getProperty("applnDiscPort", "-1").trim()); }
    public void setApplnDiscPort(int value) { set("applnDiscPort", String.valueOf(value)); }
    /** Collected unless set inactive. */
    public boolean getActive() { return !"false".equalsIgnoreCase(get("active")); }
    public void setActive(boolean value) { set("active", String.valueOf(value)); }
    public boolean getConfigured() { return "true".equalsIgnoreCase(get("configured")); }
    public void setConfigured(boolean value) { set("configured", String.valueOf(value)); }

    public Properties getProperties() { return properties; }

    /** Adds the given settings, replacing those of the same keys. */
    public void setProperties(Properties p)
    {
        if (p != null)
        {
            properties.putAll(p);
        }
    }

    protected String get(String key)
    {
        return properties.getProperty(key);
    }

    protected void set(String key, String value)
    {
        if (value == null)
        {
            properties.remove(key);
        }
        else
        {
            properties.setProperty(key, value);
        }
    }
}
