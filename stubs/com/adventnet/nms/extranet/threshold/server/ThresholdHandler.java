// Stand-in for the framework class com.adventnet.nms.extranet.threshold.server.ThresholdHandler.
package com.adventnet.nms.extranet.threshold.server;

public class ThresholdHandler {
}
