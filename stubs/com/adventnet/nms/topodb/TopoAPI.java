// Stand-in for the framework class com.adventnet.nms.topodb.TopoAPI.
package com.adventnet.nms.topodb;

public class TopoAPI {
}
