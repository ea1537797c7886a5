// Stand-in for the framework class com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil.
package com.adventnet.nms.appln.hostresource.datacollection.server;

public class HostResourceUtil {
}
