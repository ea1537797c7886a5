// Stand-in for the framework's application-discovery check: whether the resource type runs at
// the DiscoveryInfo's address and port, within the timeout in seconds.
package com.adventnet.nms.applnfw.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

public interface ResourceTypeIfc
{
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout);
}
