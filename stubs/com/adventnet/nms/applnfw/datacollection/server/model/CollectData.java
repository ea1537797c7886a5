// Stand-in for the application-monitoring framework's collection settings of one monitored
// component: a row of the CollectData table (RESOURCENAME, COMPONENTNAME, RESOURCETYPE,
// TARGETADDRESS, POLLINTERVAL, ACTIVE, ...) with its further properties.
package com.adventnet.nms.applnfw.datacollection.server.model;

import java.io.Serializable;
import java.util.Properties;

public class CollectData implements Serializable
{
    private String resourceName;
    private String componentName;
    private String resourceType;
    private String targetAddress;
    private int pollInterval = 300;
    private int applnDiscPort = -1;
    private boolean active = true;
    private boolean configured = false;
    private String errorMsg;
    private Properties properties = new Properties();

    public String getResourceName() { return resourceName; }
    public void setResourceName(String resourceName) { this.resourceName = resourceName; }
    public String getComponentName() { return componentName; }
    public void setComponentName(String componentName) { this.componentName = componentName; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getTargetAddress() { return targetAddress; }
    public void setTargetAddress(String targetAddress) { this.targetAddress = targetAddress; }
    /** Seconds between collections. */
    public int getPollInterval() { return pollInterval; }
    public void setPollInterval(int pollInterval) { this.pollInterval = pollInterval; }
    public int getApplnDiscPort() { return applnDiscPort; }
    public void setApplnDiscPort(int applnDiscPort) { this.applnDiscPort = applnDiscPort; }
    public boolean getActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean getConfigured() { return configured; }
    public void setConfigured(boolean configured) { this.configured = configured; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public Properties getProperties() { return properties; }
    public void setProperties(Properties properties) { this.properties = properties == null ? new Properties() : properties; }
}
