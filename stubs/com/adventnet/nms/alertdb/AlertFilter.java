// Stand-in for the framework class com.adventnet.nms.alertdb.AlertFilter.
package com.adventnet.nms.alertdb;

public class AlertFilter {
}
