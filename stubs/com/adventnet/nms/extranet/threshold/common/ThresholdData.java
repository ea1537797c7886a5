// Stand-in for the framework class com.adventnet.nms.extranet.threshold.common.ThresholdData.
package com.adventnet.nms.extranet.threshold.common;

public class ThresholdData {
}
