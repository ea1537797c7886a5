// Stand-in for the framework class com.adventnet.nms.util.XMLNode.
package com.adventnet.nms.util;

public class XMLNode {
}
