// Stand-in for the framework's network service object (a monitored application on a host):
// a ManagedObject kept in the InetService table (NAME, TARGETNAME, TARGETADDRESS, PORTNO, PROTOCOLVERSION).
package com.adventnet.nms.applnfw.discovery.server.model;

import com.adventnet.nms.topodb.ManagedObject;

public class InetService extends ManagedObject
{
    private String targetName;
    private String targetAddress;
    private int portNo = -1;
    private String protocolVersion;

    public String getTargetName() { return targetName; }
    public void setTargetName(String targetName) { this.targetName = targetName; }
    public String getTargetAddress() { return targetAddress; }
    public void setTargetAddress(String targetAddress) { this.targetAddress = targetAddress; }
    public int getPortNo() { return portNo; }
    public void setPortNo(int portNo) { this.portNo = portNo; }

    /** The protocol version the discovery stored for the service, null if none. */
    public String getProtocolVersion() { return protocolVersion; }
    public void setProtocolVersion(String protocolVersion) { this.protocolVersion = protocolVersion; }
}
