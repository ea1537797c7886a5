// Stand-in for the framework's collected value of one host entity in one poll; its fields are
// kept in its properties too (resourceName, componentName, category, entity, curValue).
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class HostDataCollected extends ApplnData
{
    public String getResourceName() { return getProperties().getProperty("resourceName"); }
    public void setResourceName(String value) { set("resourceName", value); }
    public String getComponentName() { return getProperties().getProperty("componentName"); }
    public void setComponentName(String value) { set("componentName", value); }
    public String getCategory() { return getProperties().getProperty("category"); }
    public void setCategory(String value) { set("category", value); }
    public String getEntity() { return getProperties().getProperty("entity"); }
    public void setEntity(String value) { set("entity", value); }

    public long getCurValue()
    {
        return Long.parseLong(getProperties().getProperty("curValue", "0"));
    }

    public void setCurValue(long value)
    {
        set("curValue", String.valueOf(value));
    }

    private void set(String key, String value)
    {
        if (value == null)
        {
            getProperties().remove(key);
        }
        else
        {
            getProperties().setProperty(key, value);
        }
    }
}
