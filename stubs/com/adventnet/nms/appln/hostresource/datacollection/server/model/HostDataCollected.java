// Stand-in for the framework class com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected.
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

public class HostDataCollected {
}
