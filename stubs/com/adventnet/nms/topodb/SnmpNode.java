// Stand-in for the framework's SNMP-managed node: made from its address and net mask, named by
// its address until the discovered properties give it a name.
package com.adventnet.nms.topodb;

public class SnmpNode extends Node
{
    public SnmpNode(String ipAddress, String netmask)
    {
        super(ipAddress, netmask);
        this.ipAddress = ipAddress;
    }
}
