// Stand-in for the framework class com.adventnet.nms.applnfw.datacollection.server.model.CollectData.
package com.adventnet.nms.applnfw.datacollection.server.model;

public class CollectData {
}
