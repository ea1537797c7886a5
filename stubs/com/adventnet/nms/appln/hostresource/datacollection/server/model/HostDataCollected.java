// Stand-in for the framework's collected value of one host entity in one poll.
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class HostDataCollected extends ApplnData
{
    private String resourceName;
    private String componentName;
    private String category;
    private String entity;
    private long curValue;

    public String getResourceName() { return resourceName; }
    public void setResourceName(String resourceName) { this.resourceName = resourceName; }
    public String getComponentName() { return componentName; }
    public void setComponentName(String componentName) { this.componentName = componentName; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getEntity() { return entity; }
    public void setEntity(String entity) { this.entity = entity; }
    public long getCurValue() { return curValue; }
    public void setCurValue(long curValue) { this.curValue = curValue; }
}
