// Stand-in for the framework class com.adventnet.nms.alertdb.FaultMgr.
package com.adventnet.nms.alertdb;

public class FaultMgr {
}
