// Stand-in for the framework class com.adventnet.nms.alertdb.Alert.
package com.adventnet.nms.alertdb;

public class Alert {
}
