// Stand-in for the framework class com.adventnet.nms.applnfw.discovery.server.ApplnDiscovery.
package com.adventnet.nms.applnfw.discovery.server;

public class ApplnDiscovery {
}
