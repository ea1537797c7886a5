// Stand-in for the framework class com.adventnet.nms.applnfw.discovery.server.model.InetService.
package com.adventnet.nms.applnfw.discovery.server.model;

public class InetService {
}
