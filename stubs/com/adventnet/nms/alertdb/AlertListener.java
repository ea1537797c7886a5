// Stand-in for the framework class com.adventnet.nms.alertdb.AlertListener.
package com.adventnet.nms.alertdb;

public interface AlertListener {
}
