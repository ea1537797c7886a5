// Stand-in for the framework's discovery request: the target address and port to check, with
// user properties that the checks read and fill.
package com.adventnet.nms.applnfw.discovery.server.model;

import java.io.Serializable;
import java.util.Properties;

public class DiscoveryInfo implements Serializable
{
    private String targetAddress;
    private int portNo = -1;
    private final Properties userProperties = new Properties();

    public String getTargetAddress() { return targetAddress; }
    public void setTargetAddress(String targetAddress) { this.targetAddress = targetAddress; }
    public int getPortNo() { return portNo; }
    public void setPortNo(int portNo) { this.portNo = portNo; }

    /** The resource type to discover, kept as the user property resourceType. */
    public void setResourceType(String resourceType)
    {
        setUserProperty("resourceType", resourceType);
    }

    public String getUserProperty(String key)
    {
        return userProperties.getProperty(key);
    }

    public void setUserProperty(String key, String value)
    {
        if (value == null)
        {
            userProperties.remove(key);
        }
        else
        {
            userProperties.setProperty(key, value);
        }
    }

    /** Adds the given properties to the user properties. */
    public void setUserProperties(Properties p)
    {
        if (p != null)
        {
            userProperties.putAll(p);
        }
    }

    public Properties getUserProperties()
    {
        return userProperties;
    }

    /** The target, the port and the user properties together. */
    public Properties getProperties()
    {
        Properties p = new Properties();
        p.putAll(userProperties);
        if (targetAddress != null)
        {
            p.setProperty("targetAddress", targetAddress);
        }
        p.setProperty("portNo", String.valueOf(portNo));
        return p;
    }
}
