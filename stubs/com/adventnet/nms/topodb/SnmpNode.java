// Stand-in for the framework class com.adventnet.nms.topodb.SnmpNode.
package com.adventnet.nms.topodb;

public class SnmpNode {
}
