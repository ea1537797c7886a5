// Stand-in for the framework class com.adventnet.nms.alertdb.AlertActionInformer.
package com.adventnet.nms.alertdb;

public class AlertActionInformer {
}
