// Stand-in for the framework's topology node (a device): a ManagedObject with its address and
// net mask, kept in the TopoObject table (NAME, IPADDRESS, NETMASK, ISNODE) and the Node table.
package com.adventnet.nms.topodb;

public class Node extends ManagedObject
{
    protected String ipAddress;
    protected String netmask;

    public Node()
    {
    }

    public Node(String name, String netmask)
    {
        this.name = name;
        this.netmask = netmask;
    }

    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
    public String getNetmask() { return netmask; }
    public void setNetmask(String netmask) { this.netmask = netmask; }

    public java.util.Properties getProperties()
    {
        java.util.Properties p = super.getProperties();
        putField(p, "ipAddress", ipAddress);
        putField(p, "netmask", netmask);
        return p;
    }

    protected boolean setField(String key, String value)
    {
        if (key.equals("ipAddress"))
        {
            ipAddress = value;
            return true;
        }
        if (key.equals("netmask"))
        {
            netmask = value;
            return true;
        }
        return super.setField(key, value);
    }
}
