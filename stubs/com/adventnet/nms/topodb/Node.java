// Stand-in for the framework class com.adventnet.nms.topodb.Node.
package com.adventnet.nms.topodb;

public class Node {
}
