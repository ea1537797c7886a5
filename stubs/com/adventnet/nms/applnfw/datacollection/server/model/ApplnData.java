// Stand-in for the framework class com.adventnet.nms.applnfw.datacollection.server.model.ApplnData.
package com.adventnet.nms.applnfw.datacollection.server.model;

public class ApplnData {
}
