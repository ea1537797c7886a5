// Stand-in for the framework class com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants.
package com.adventnet.nms.appln.hostresource.datacollection.server;

public interface HostResourceConstants {
}
