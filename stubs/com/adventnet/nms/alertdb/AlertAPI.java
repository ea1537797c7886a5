// Stand-in for the framework class com.adventnet.nms.alertdb.AlertAPI.
package com.adventnet.nms.alertdb;

public class AlertAPI {
}
