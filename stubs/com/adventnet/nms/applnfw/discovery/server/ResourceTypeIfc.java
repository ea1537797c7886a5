// Stand-in for the framework class com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc.
package com.adventnet.nms.applnfw.discovery.server;

public interface ResourceTypeIfc {
}
