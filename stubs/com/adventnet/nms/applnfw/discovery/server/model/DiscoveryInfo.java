// Stand-in for the framework class com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo.
package com.adventnet.nms.applnfw.discovery.server.model;

public class DiscoveryInfo {
}
