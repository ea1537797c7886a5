// Stand-in for the framework class com.adventnet.nms.appln.oracle.datacollection.server.model.InstanceStatus.
package com.adventnet.nms.appln.oracle.datacollection.server.model;

public class InstanceStatus {
}
